// Stand-in for the guns mod: com.tacz.guns.api.client.animation.ObjectAnimation, members the mod calls only.
package com.tacz.guns.api.client.animation;

public class ObjectAnimation {
    public final String name;

    public ObjectAnimation(String name) {
        this.name = name;
    }
}
