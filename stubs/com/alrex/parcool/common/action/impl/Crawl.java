// Stand-in for ParCool: com.alrex.parcool.common.action.impl.Crawl, the crawl action's state.
package com.alrex.parcool.common.action.impl;

public class Crawl {
    private boolean doing;

    public boolean isDoing() { return doing; }

    public void setDoing(boolean doing) { this.doing = doing; }
}
