package com.caltarex.vpnclient;

public final class R {
}
