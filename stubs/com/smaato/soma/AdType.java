/*
 * Stand-in for the Smaato SOMA SDK (com.smaato.soma, not served): the kinds
 * of ad a banner may show.
 */
package com.smaato.soma;

public enum AdType { ALL }
