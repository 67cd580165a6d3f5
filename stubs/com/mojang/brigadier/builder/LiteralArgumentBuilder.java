// Stand-in for brigadier: com.mojang.brigadier.builder.LiteralArgumentBuilder, a literal node of the command tree.
package com.mojang.brigadier.builder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /**
     * Only literal children are accepted, and each is kept as the builder itself, so later changes
     * to a child still show in the tree; brigadier accepts any argument builder and stores the
     * node built from it at this call.
     */
    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        LiteralArgumentBuilder<S> existing = children.putIfAbsent(child.literal, child);
        if (existing != null) {
            if (child.command != null) existing.command = child.command;
            child.children.values().forEach(existing::then);
        }
        return this;
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public Predicate<S> getRequirement() { return requirement; }
    public Command<S> getCommand() { return command; }
    public LiteralArgumentBuilder<S> getChild(String name) { return children.get(name); }
}
