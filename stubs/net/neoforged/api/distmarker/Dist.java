// Stand-in for NeoForge: net.neoforged.api.distmarker.Dist, members the mod calls only.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
