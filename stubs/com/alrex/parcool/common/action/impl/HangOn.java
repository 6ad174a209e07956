// Stand-in for ParCool 4's HangOn action (ParCool is not served by any registry); ParCool 4 actions are read
// by name and isDoing only.
package com.alrex.parcool.common.action.impl;

import com.alrex.parcool.common.action.Action;

public class HangOn extends Action {
}
