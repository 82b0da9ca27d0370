package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Replacement-loan part of GetCreateOrderInfo. No field of it is read yet.
 */
public class ReplacementLoanBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
