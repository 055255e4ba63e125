/*
 * Declares an empty public class with no fields or methods.
 */
package com.alrobex.platform.service.rundetection;

public class AccelerometerStart {
}
