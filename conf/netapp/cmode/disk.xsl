<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- storage-disk-get-iter: one record per disk -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/storage-disk-info">R:naDisk#<xsl:value-of select="$system"/>^<xsl:value-of select="disk-name"/>
a:name=<xsl:value-of select="disk-name"/>
a:uid=<xsl:value-of select="disk-uid"/>
a:type=<xsl:value-of select="disk-inventory-info/disk-type"/>
a:model=<xsl:value-of select="disk-inventory-info/model"/>
a:serialNumber=<xsl:value-of select="disk-inventory-info/serial-number"/>
a:rpm=<xsl:value-of select="disk-inventory-info/rpm"/>
a:capacitySectors=<xsl:value-of select="disk-inventory-info/capacity-sectors"/>
a:bytesPerSector=<xsl:value-of select="disk-inventory-info/bytes-per-sector"/>
a:containerType=<xsl:value-of select="disk-raid-info/container-type"/>
a:homeNode=<xsl:value-of select="disk-ownership-info/home-node-name"/>
r:naSystem#<xsl:value-of select="$system"/><xsl:text>&#10;</xsl:text><xsl:if test="disk-raid-info/disk-aggregate-info/aggregate-name != ''">r:naAggregate#<xsl:value-of select="$system"/>^<xsl:value-of select="disk-raid-info/disk-aggregate-info/aggregate-name"/><xsl:text>&#10;</xsl:text></xsl:if>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
