/*
 * Declares a serializable type with no fields or methods of its own.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class FeedbackType implements Serializable {
}
