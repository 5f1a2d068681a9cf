/*
 * Shared base whose toString renders any subclass instance as JSON through Utils.
 */
package com.teldenex.urnik.Models;

import com.teldenex.urnik.util.Utils;

public abstract class Model<T> {
    public String toString() {
        return Utils.toJson(this);
    }
}
