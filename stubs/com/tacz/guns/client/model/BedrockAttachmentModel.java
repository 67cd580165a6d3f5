// Stand-in for the guns mod: com.tacz.guns.client.model.BedrockAttachmentModel, members the mod calls only.
package com.tacz.guns.client.model;

public class BedrockAttachmentModel {
}
