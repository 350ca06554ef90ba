package com.norrilix.app
