package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Entry of the cached CarLoans list. No field of it is read yet.
 */
public class CarLoansBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
