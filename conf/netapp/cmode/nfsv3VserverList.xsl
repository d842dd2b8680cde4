<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- perf-object-instance-list-info-iter objectname=nfsv3: vserverList=<instance name> -->
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/instance-info"><xsl:text>vserverList=</xsl:text><xsl:value-of select="name"/></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
