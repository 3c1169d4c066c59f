/*
 * Maps owners to the owners table. The database assigns each id on insert, and each email may
 * belong to at most one owner.
 */
package com.example.petclinic;

import jakarta.persistence.*;
import java.util.List;

@Entity
@Table(name = "owners")
public class Owner {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "last_name", nullable = false, length = 80)
    private String lastName;

    @Column(unique = true, length = 120)
    private String email;

    /**
     * This is the inverse side, so the link is stored in the owner_id column of pets, which is set
     * through Pet.owner.
     */
    @OneToMany(mappedBy = "owner")
    private List<Pet> pets;
}
