// Stand-in for ParCool 3's HangDown action (ParCool is not served by any registry) and the axis of the bar
// it hangs from.
package com.alrex.parcool.common.action.impl;

import com.alrex.parcool.common.action.Action;

public class HangDown extends Action {
    public enum BarAxis { X, Z }
}
