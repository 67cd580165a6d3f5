// Stand-in for the guns mod: com.tacz.guns.api.client.animation.ObjectAnimationRunner, members the mod calls only.
package com.tacz.guns.api.client.animation;

public class ObjectAnimationRunner {
}
