package com.caltarex.browser.inapps

/**
 * Retrofit service of the billing backend (ServiceModule.getBillingService); nothing calls an
 * endpoint on it yet.
 */
interface BillingService
