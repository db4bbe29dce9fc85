/*
 * Implements the Axon framework's SnapshotEventStore and EventStoreManagement contracts. Through
 * these interfaces Axon appends event streams and snapshot events, reads an aggregate's events
 * back by type and identifier, and visits stored events with or without criteria. Its only state
 * is the Axon MongoTemplate passed to the constructor.
 */
package com.ixtatra.smarthome.repository.event.store;

import org.axonframework.domain.DomainEventMessage;
import org.axonframework.domain.DomainEventStream;
import org.axonframework.eventstore.EventVisitor;
import org.axonframework.eventstore.SnapshotEventStore;
import org.axonframework.eventstore.management.Criteria;
import org.axonframework.eventstore.management.CriteriaBuilder;
import org.axonframework.eventstore.management.EventStoreManagement;
import org.axonframework.eventstore.mongo.MongoTemplate;

public class OurMongoEventStore implements SnapshotEventStore, EventStoreManagement {

    /**
     * Axon's own MongoTemplate, not the Spring Data template the repository classes use. Only the
     * constructor sets it.
     */
    private MongoTemplate mongoTemplate;

    public OurMongoEventStore(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }


    @Override
    public void appendEvents(String type, DomainEventStream events) {

    }


    @Override
    public void appendSnapshotEvent(String type, DomainEventMessage snapshotEvent) {

    }


    @Override
    public DomainEventStream readEvents(String type, Object identifier) {
        return null;
    }


    @Override
    public CriteriaBuilder newCriteriaBuilder() {
        return null;
    }


    @Override
    public void visitEvents(EventVisitor visitor) {

    }


    @Override
    public void visitEvents(Criteria criteria, EventVisitor visitor) {

    }
}
