/*
 * Declares no properties or members, so an instance carries no data.
 */
package com.syvovik.queqboard.model

class M_Request_Empty()
