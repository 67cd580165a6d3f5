// Stand-in for the guns mod: com.tacz.guns.api.TimelessAPI, members the mod calls only.
package com.tacz.guns.api;

public class TimelessAPI {
}
