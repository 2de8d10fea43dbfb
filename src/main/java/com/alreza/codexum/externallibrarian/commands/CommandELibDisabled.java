/*
 * Handles the elibdisabled command by sending the sender a header and then one coloured line for
 * each disabled library name that LibManager filled in during onEnable.
 */
package com.alreza.codexum.externallibrarian.commands;

import com.alreza.codexum.externallibrarian.manager.LibManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandELibDisabled implements CommandExecutor {
	
	@Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // Only answers when the command's name matches, in any case.
        if (cmd.getName().equalsIgnoreCase("elibdisabled")) {
            sender.sendMessage("Libraries Not Loaded into Server:");
            for (String disabledLibrary : LibManager.getDisabledLibraries()) {
                sender.sendMessage(ChatColor.RED + "ELib: " +  ChatColor.DARK_GREEN + "[" + disabledLibrary + "]");
            }
            return true;
        }
        // Returning false makes Bukkit show the command's usage text.
        return false;
    }

}
