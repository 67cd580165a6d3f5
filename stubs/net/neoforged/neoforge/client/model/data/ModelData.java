// Stand-in for NeoForge: net.neoforged.neoforge.client.model.data.ModelData, members the mod calls only.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
