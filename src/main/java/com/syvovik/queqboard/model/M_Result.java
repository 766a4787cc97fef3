package com.syvovik.queqboard.model;

import java.io.Serializable;

/**
 * Result code ("0000" for success) and its description, as the staff service answers them.
 */
public class M_Result implements Serializable {
    public String result;
    public String result_desc;
}
