/*
 * Empty model type with no fields or behaviour.
 */
package br.com.miletix.pcserver.framework.model;

public class Aplicacao {
}
