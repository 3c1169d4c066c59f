/*
 * The kinds of pet, stored in Pet by name.
 */
package com.example.petclinic;

public enum PetType {
    CAT, DOG, BIRD
}
