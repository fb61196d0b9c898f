package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

/**
 * A service that dispatches by cmd, not by op.
 */
public abstract class NoOPService implements Service {
}
