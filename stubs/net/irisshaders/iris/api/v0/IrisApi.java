// Stand-in for Iris: net.irisshaders.iris.api.v0.IrisApi, members the mod calls only.
package net.irisshaders.iris.api.v0;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private boolean shaderPackInUse;
    private boolean renderingShadowPass;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    /**
     * Only this stub can set the flag; Iris's API only reports whether a shader pack is in use.
     */
    public void setShaderPackInUse(boolean inUse) {
        this.shaderPackInUse = inUse;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }

    public void setRenderingShadowPass(boolean shadowPass) {
        this.renderingShadowPass = shadowPass;
    }
}
