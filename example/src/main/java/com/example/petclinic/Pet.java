/*
 * Maps pets to the pets table, indexed by name, with each pet linked to at most one owner through
 * owner_id.
 */
package com.example.petclinic;

import jakarta.persistence.*;
import java.time.LocalDate;

@Entity
@Table(name = "pets", indexes = @Index(name = "idx_pets_name", columnList = "name"))
public class Pet {
    /**
     * With allocationSize 1, each insert takes its id from pet_seq, with no blocks held in
     * advance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pet_seq")
    @SequenceGenerator(name = "pet_seq", sequenceName = "pet_seq", allocationSize = 1)
    private Long id;

    @Column(nullable = false, length = 50)
    private String name;

    private LocalDate birthDate;

    /**
     * Stored by constant name, such as "DOG".
     */
    @Enumerated(EnumType.STRING)
    private PetType type;

    @ManyToOne
    @JoinColumn(name = "owner_id")
    private Owner owner;
}
