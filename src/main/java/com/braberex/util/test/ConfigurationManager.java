package com.braberex.util.test;

/**
 * Handed by TestList to every Assertions; no code in the tree reads anything from it.
 */
public class ConfigurationManager
{
}
