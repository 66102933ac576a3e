/*
 * An activity with no members of its own; all of its behavior comes from BaseActivity.
 */
package com.talvalin.ui;

import com.talvalin.common.base.BaseActivity;

public class AbnormalStartActivity extends BaseActivity {
}
