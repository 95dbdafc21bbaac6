package com.quavovo.hsing.adapter;

class UnusedStubTwo {
    // empty class, no method, no field
}
