package com.quavovo.hsing.adapter;

class UnusedStubOne {
    // empty class, no method, no field
}
