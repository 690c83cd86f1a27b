/*
 * Request message with no data, asking for a batch of ranking lists.
 */
package com.pellarel.genifejden.events;

public class FetchRankingBatchEvent {
     public FetchRankingBatchEvent() {
    }
}
