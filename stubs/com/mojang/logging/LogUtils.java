// Stand-in for Minecraft (Mojang libraries): com.mojang.logging.LogUtils, members the mod calls only.
package com.mojang.logging;

public class LogUtils {
}
