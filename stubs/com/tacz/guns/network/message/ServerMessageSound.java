// Stand-in for the guns mod: com.tacz.guns.network.message.ServerMessageSound, members the mod calls only.
package com.tacz.guns.network.message;

public class ServerMessageSound {
}
