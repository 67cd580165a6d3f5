// Stand-in for the guns mod: com.tacz.guns.sound.SoundManager, members the mod calls only.
package com.tacz.guns.sound;

public class SoundManager {
}
