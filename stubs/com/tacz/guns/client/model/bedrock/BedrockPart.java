// Stand-in for the guns mod: com.tacz.guns.client.model.bedrock.BedrockPart, members the mod calls only.
package com.tacz.guns.client.model.bedrock;

/** A model node: its offset from the parent node and the size of the face it draws, in pixels. */
public class BedrockPart {
    public float x;
    public float y;
    public float z;
    public float width;
    public float height;
}
