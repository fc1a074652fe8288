package com.BelvaRix.AghaniMisrya2017;

/** Type of the pendingRequest fields some sections declare; nothing sets or reads them. */
final class PendingRequest {
}
