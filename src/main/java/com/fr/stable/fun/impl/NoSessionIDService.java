package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

/**
 * A service that needs no session.
 */
public abstract class NoSessionIDService implements Service {
}
