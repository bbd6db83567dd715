/*
 * Builds the keys that pair an outgoing request with its response. Both kinds of key combine a
 * request class with a transaction id. A request supplies its runtime class, and a response
 * supplies its getRequestClass result. A response therefore matches only when that names the exact
 * request class and the ids agree. Because transaction ids wrap at 256, the class also tells apart
 * waiting requests of different types that share an id.
 */
package com.serotonin.viconics.io;

import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.messaging.OutgoingRequestMessage;
import com.serotonin.messaging.WaitingRoomKey;
import com.serotonin.messaging.WaitingRoomKeyFactory;

public class ViconicsWaitingRoomKeyFactory implements WaitingRoomKeyFactory {
    public WaitingRoomKey createWaitingRoomKey(OutgoingRequestMessage request) {
        // The cast throws ClassCastException for any request that is not a
        // ViconicsOutgoingRequest.
        ViconicsOutgoingRequest req = (ViconicsOutgoingRequest) request;
        return new ViconicsWaitingRoomKey(req.getClass(), req.getTransactionId());
    }

    public WaitingRoomKey createWaitingRoomKey(IncomingResponseMessage response) {
        ViconicsIncomingResponse res = (ViconicsIncomingResponse) response;
        return new ViconicsWaitingRoomKey(res.getRequestClass(), res.getTransactionId());
    }

    static class ViconicsWaitingRoomKey implements WaitingRoomKey {
        private final Class<? extends ViconicsOutgoingRequest> requestClass;
        private final int transactionId;

        public ViconicsWaitingRoomKey(Class<? extends ViconicsOutgoingRequest> requestClass, int transactionId) {
            this.requestClass = requestClass;
            this.transactionId = transactionId;
        }

        @Override
        public String toString() {
            return "WaitingRoomKey(class=" + requestClass + ", id=" + transactionId + ")";
        }

        @Override
        public int hashCode() {
            // Built from the same two fields that equals compares, so keys that are equal always
            // hash alike.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((requestClass == null) ? 0 : requestClass.hashCode());
            result = prime * result + transactionId;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Only keys of exactly this class can be equal.
            if (getClass() != obj.getClass())
                return false;
            final ViconicsWaitingRoomKey other = (ViconicsWaitingRoomKey) obj;
            // Classes are compared by identity, so a subclass of the named request class does not
            // match.
            if (requestClass != other.requestClass)
                return false;
            if (transactionId != other.transactionId)
                return false;
            return true;
        }
    }
}
