// Stand-in for ParCool 3's ClingToCliff action (ParCool is not served by any registry).
package com.alrex.parcool.common.action.impl;

import com.alrex.parcool.common.action.Action;

public class ClingToCliff extends Action {
}
