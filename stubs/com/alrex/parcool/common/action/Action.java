// Stand-in for ParCool's Action (ParCool is not served by any registry): whether the action is running.
package com.alrex.parcool.common.action;

public abstract class Action {
    private boolean doing;

    public boolean isDoing() { return doing; }

    public void setDoing(boolean doing) { this.doing = doing; }
}
