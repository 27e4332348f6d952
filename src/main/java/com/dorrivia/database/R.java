package com.dorrivia.database;

public final class R
{

    private R()
    {
        super();
    }
}
