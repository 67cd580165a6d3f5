// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.shaders.Uniform, a uniform that keeps the values set.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private float[] values;

    public Uniform(float[] values) {
        this.values = values;
    }

    public float[] values() { return values.clone(); }

    public void set(float... values) { this.values = values.clone(); }
}
