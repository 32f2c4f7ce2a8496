package com.box.boxjavalibv2;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.IBoxConfig: the client configuration type
 * (the stand-in needs none of its settings).
 */
public interface IBoxConfig {
}
