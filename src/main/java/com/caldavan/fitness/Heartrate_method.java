/*
 * Declares a class that has no fields or methods.
 */
package com.caldavan.fitness;

public class Heartrate_method {

}
