// Stand-in for the guns mod: com.tacz.guns.client.model.bedrock.BedrockPart, members the mod calls only.
package com.tacz.guns.client.model.bedrock;

public class BedrockPart {
}
