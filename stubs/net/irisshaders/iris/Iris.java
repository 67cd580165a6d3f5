// Stand-in for Iris: net.irisshaders.iris.Iris, members the mod calls only.
package net.irisshaders.iris;

public class Iris {
}
