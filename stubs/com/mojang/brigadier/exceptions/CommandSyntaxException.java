// Stand-in for brigadier: com.mojang.brigadier.exceptions.CommandSyntaxException, a refused or unknown command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
