/*
 * Immutable case classes that JsonFormats serialises: services with their discovery addresses,
 * entities, and wrapper lists of each.
 */
package com.github.dalravo.servicer.utils

import scala.collection.immutable

final case class DiscoveryAddress(host: String, port: Int)

final case class Service(name: String, addresses: immutable.Seq[DiscoveryAddress])

final case class Services(services: immutable.Seq[Service])

final case class Entity(name: String)

final case class Entities(entities: immutable.Seq[Entity])
