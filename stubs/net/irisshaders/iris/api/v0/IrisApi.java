// Stand-in for Iris: net.irisshaders.iris.api.v0.IrisApi, members the mod calls only.
package net.irisshaders.iris.api.v0;

public interface IrisApi {
}
