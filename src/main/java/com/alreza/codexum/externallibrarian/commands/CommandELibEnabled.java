package com.alreza.codexum.externallibrarian.commands;

import com.alreza.codexum.externallibrarian.manager.LibManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandELibEnabled implements CommandExecutor {
	
	@Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // Returning false for any other command makes Bukkit show that command's usage text.
        if (cmd.getName().equalsIgnoreCase("elibenabled")) {
            sender.sendMessage("Libraries Loaded into Server:");
            // This lists the names read from EnabledLibs.yml that are not disabled, and the
            // libraries first found during this start.
            for (String loadedLibrary : LibManager.getEnabledLibraries()) {
                sender.sendMessage(ChatColor.RED + "ELib: " +  ChatColor.DARK_GREEN + "[" + loadedLibrary + "]");
            }
            return true;
        }
        return false;
    }

}
