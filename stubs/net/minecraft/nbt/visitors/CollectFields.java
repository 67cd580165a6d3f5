// Stand-in for Minecraft: net.minecraft.nbt.visitors.CollectFields, members the mod calls only.
package net.minecraft.nbt.visitors;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.nbt.Tag;

public class CollectFields implements StreamTagVisitor {
    private final List<FieldSelector> selectors;
    private Tag result;

    public CollectFields(FieldSelector... selectors) {
        this.selectors = List.of(selectors);
    }

    public void visitRoot(Tag root) {
        if (!(root instanceof CompoundTag compound)) return;
        CompoundTag out = new CompoundTag();
        for (FieldSelector s : selectors) {
            Tag value = compound;
            for (String step : s.path()) value = value instanceof CompoundTag c ? c.get(step) : null;
            value = value instanceof CompoundTag c ? c.get(s.name()) : null;
            if (value == null || value.getType() != s.type()) continue;
            CompoundTag to = out;
            for (String step : s.path()) {
                if (!(to.get(step) instanceof CompoundTag)) to.put(step, new CompoundTag());
                to = (CompoundTag) to.get(step);
            }
            to.put(s.name(), value.copy());
        }
        result = out;
    }

    public Tag getResult() { return result; }
}
