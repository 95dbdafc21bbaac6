/*
 * Key whose equality compares first, second and flag while ignoring label.
 */
package com.quavovo.hsing.utils;

public class CompositeKey
{
    public int first;
    public int second;
    public String label;
    public boolean flag;

    public boolean equals(Object obj)
    {
        CompositeKey compositeKey = (CompositeKey)obj;
        return (this.flag == compositeKey.flag) && (this.first == compositeKey.first) && (this.second == compositeKey.second);
    }

    public int hashCode()
    {
        // Uses only first and second, so equal keys hash alike; first 3 and second 4 give 34.
        return this.first * 10 + this.second;
    }
}
