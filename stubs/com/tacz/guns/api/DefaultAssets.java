// Stand-in for the guns mod: com.tacz.guns.api.DefaultAssets, members the mod calls only.
package com.tacz.guns.api;

public class DefaultAssets {
}
