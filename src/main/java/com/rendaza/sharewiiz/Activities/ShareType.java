package com.rendaza.sharewiiz.Activities;

// How a share is addressed; its name is sent as the ShareType parameter of ShareData.
enum ShareType
{
    BasicShare,
    ShareBeacon,
    Email
}
