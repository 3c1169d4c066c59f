/*
 * Maps a visit of one pet, with its time, description and price. Every visit needs a pet.
 */
package com.example.petclinic;

import jakarta.persistence.*;
import java.math.BigDecimal;
import java.time.LocalDateTime;

@Entity
public class Visit {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private LocalDateTime visitDate;

    @Column(length = 255)
    private String description;

    /**
     * At most 10 digits, 2 of them after the point, so 99999999.99 is the largest price.
     */
    @Column(precision = 10, scale = 2)
    private BigDecimal price;

    @ManyToOne(optional = false)
    private Pet pet;
}
